/*
 * Describes one order-management record in detail: the order's own fields, its current step as a
 * CurrentProcess and its history as a list of Process entries. Instances are filled by Gson from
 * the Content object of the details reply (see getOrder_Manage_Deatils_By_Id in
 * Crm_Order_Manage_Model). Every field name, capitals included, must therefore match the JSON key
 * it is read from; a renamed field is left at its default. Beyond getters and setters, the only
 * logic is the placeholder in Process.getMemberName.
 */
package com.eltavik.emaster.model;

import java.util.List;

/**
 * @ClassName: Crm_Order_Manage_Detils_Model
 * @Description: CRM模块 “订单管理”功能的 实体类（详情）
 *
 */

public class Crm_Order_Manage_Detils_Model {
    String Id;
    boolean IsUrgent;
    String ObjectId;
    boolean IsParentProcess;
    String Sid;
    String Title;
    String StartTime;
    String EndTime;
    String State;
    /**
     * Step of the record as a whole. CurrentProcess has its own Step field, read from its own JSON
     * object.
     */
    int Step;

    public int getStep() {
        return Step;
    }

    public void setStep(int step) {
        Step = step;
    }

    /**
     * History entries in the order of the JSON array; null when the reply has no ProcessList key.
     */
    List<Process> ProcessList;

    /**
     * Shape of the nested CurrentProcess object in the reply: who accepts the step, their remark,
     * the time span, the working days, the remaining days and the result code.
     */
    public class CurrentProcess {
        int CurrentProcessExecuteResult;
        String Id;

        String Accepter;
        String AccepterRemark;

        String StartTime;
        String EndTime;
        int WorksDays;
        String State;
        /**
         * Kept as text while WorksDays is an int. Both are read as the reply gives them and are
         * not computed here.
         */
        String RemainDays;
        int Step;

        public int getCurrentProcessExecuteResult() {
            return CurrentProcessExecuteResult;
        }

        public void setCurrentProcessExecuteResult(int currentProcessExecuteResult) {
            CurrentProcessExecuteResult = currentProcessExecuteResult;
        }

        public String getAccepter() {
            return Accepter;
        }

        public void setAccepter(String accepter) {
            Accepter = accepter;
        }

        public String getAccepterRemark() {
            return AccepterRemark;
        }

        public void setAccepterRemark(String acceptedremark) {
            AccepterRemark = acceptedremark;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public int getWorksDays() {
            return WorksDays;
        }

        public void setWorksDays(int worksDays) {
            WorksDays = worksDays;
        }

        public String getState() {
            return State;
        }

        public void setState(String state) {
            State = state;
        }

        public String getRemainDays() {
            return RemainDays;
        }

        public void setRemainDays(String remainDays) {
            RemainDays = remainDays;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public int getStep() {
            return Step;
        }

        public void setStep(int step) {
            Step = step;
        }

    }

    ;

    /**
     * One history entry of the process list: who acted, the step title, the chosen option and its
     * remark, and when.
     */
    public class Process {
        String Id;
        String MemberName;
        String Title;
        String OptionResult;
        String DateTime;
        String OptionRemark;

        public String getOptionRemark() {
            return OptionRemark;
        }

        public void setOptionRemark(String optionRemark) {
            OptionRemark = optionRemark;
        }

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        /**
         * Never returns null or empty: a missing or empty name comes back as a row of dashes, so a
         * list row always has text. For example, null or "" returns "---------", while "abc"
         * returns "abc".
         */
        public String getMemberName() {
            if(MemberName!=null && !MemberName.equals("")){
                return MemberName;
            }
            return "---------";
        }

        public void setMemberName(String memberName) {
            MemberName = memberName;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getOptionResult() {
            return OptionResult;
        }

        public void setOptionResult(String optionResult) {
            OptionResult = optionResult;
        }

        public String getDateTime() {
            return DateTime;
        }

        public void setDateTime(String dateTime) {
            DateTime = dateTime;
        }
    }

    /**
     * The field shares its name with the inner type. In expressions such as the getter's return
     * the name means this field; in declarations it means the type.
     */
    CurrentProcess CurrentProcess;


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getObjectId() {
        return ObjectId;
    }

    public void setObjectId(String objectId) {
        ObjectId = objectId;
    }

    public boolean isIsUrgent() {
        return IsUrgent;
    }

    public void setIsUrgent(boolean isUrgent) {
        IsUrgent = isUrgent;
    }

    public boolean isIsParentProcess() {
        return IsParentProcess;
    }

    public void setIsParentProcess(boolean isParentProcess) {
        IsParentProcess = isParentProcess;
    }

    public String getSid() {
        return Sid;
    }

    public void setSid(String sid) {
        Sid = sid;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public List<Process> getProcessList() {
        return ProcessList;
    }

    public void setProcessList(List<Process> processList) {
        ProcessList = processList;
    }

    public CurrentProcess getCurrentProcess() {
        return CurrentProcess;
    }

    public void setCurrentProcess(CurrentProcess currentProcess) {
        CurrentProcess = currentProcess;
    }

}
