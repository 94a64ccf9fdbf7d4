/*
 * Holds one node of a department tree that Jackson 1.x reads from or writes to JSON. Each field is
 * bound to a capitalised JSON key through its @JsonProperty annotation, and the getters and
 * setters only store and return values. A department nests sub-departments in children and people
 * in members, so one root object can carry a whole organisation tree.
 */
package com.eltavik.emaster.addressbook.entity.DepartmentMembers;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class Department {

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Children")
    private List<Department> children;
    @JsonProperty("Members")
    private List<Member> members;

    /**
     * Open and Edit are plain ints, so a JSON object without these keys leaves them at 0.
     */
    @JsonProperty("Open")
    private int Open;

    @JsonProperty("Icon")
    private String Icon;

    @JsonProperty("Attributes")
    private String Attributes;

    @JsonProperty("Edit")
    private int Edit;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setChildren(List<Department> children) {
        this.children = children;
    }

    public List<Department> getChildren() {
        return children;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setOpen(int Open) {
        this.Open = Open;
    }

    public int getOpen() {
        return Open;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    public String getIcon() {
        return Icon;
    }

    public void setAttributes(String Attributes) {
        this.Attributes = Attributes;
    }

    public String getAttributes() {
        return Attributes;
    }

    public void setEdit(int Edit) {
        this.Edit = Edit;
    }

    public int getEdit() {
        return Edit;
    }

    /**
     * Prints only id, name, children and members. Children recurse through each Department's own
     * toString, so a deep tree comes out as one long nested string.
     */
    @Override
    public String toString() {
        return "\nDepartment{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", \nchildren=" + children +
                ", \nmembers=" + members +
                '}';
    }
}
