package com.eltavik.emaster.model;

/**
 * @ClassName: Crm_Model
 * @Description: Crm_Model本地缓存 总实体类
 */

public class Crm_Model {

    /**
     * Shortcut to the single shared contract cache.
     */
    public static Crm_Contract_Model_Re getContractModel() {
        return Crm_Contract_Model_Re.getInstance();
    }
}
