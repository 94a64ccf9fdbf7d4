/*
 * Process-wide cache of contract objects keyed by contract id, reached through one eagerly created
 * instance.
 */
package com.eltavik.emaster.model;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: Crm_Contract_Model_Re
 * @Description: 合同数据本地缓存实体类
 */

public class Crm_Contract_Model_Re {
    private Map<String, Contract> dataMap;
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    static Crm_Contract_Model_Re instance = new Crm_Contract_Model_Re();

    private Crm_Contract_Model_Re() {
        dataMap = new HashMap<String, Contract>();
    }

    public static Crm_Contract_Model_Re getInstance() {
        return instance;
    }

    /**
     * Returns null when cid has no entry.
     */
    public Contract getContractById(String cid) {
        if(dataMap.containsKey(cid)){
            return dataMap.get(cid);
        }
        return null;
    }
}
