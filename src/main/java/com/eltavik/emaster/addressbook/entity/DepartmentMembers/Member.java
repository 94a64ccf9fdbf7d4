package com.eltavik.emaster.addressbook.entity.DepartmentMembers;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 部门 JSON 中 Members 数组的一项（"Id"、"Name"、"Header"…），其他键忽略。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Member {

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Header")
    private String header;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public String toString() {
        return "Member{id='" + id + "', name='" + name + "', header='" + header + "'}";
    }
}
