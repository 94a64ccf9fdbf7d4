package com.eltavik.emaster.addressbook.entity.DepartmentMembers;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 整个 department?type=1 应答：{"Flag":true,"Content":[Department...]}。其他顶层键忽略。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DepartmentResult {

    @JsonProperty("Flag")
    private boolean flag;

    @JsonProperty("Content")
    private List<Department> content;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<Department> getContent() {
        return content;
    }

    public void setContent(List<Department> content) {
        this.content = content;
    }
}
