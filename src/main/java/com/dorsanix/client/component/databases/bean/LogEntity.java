/*
 * One row of the log table. id comes from the column's autoincrement and is only filled when
 * queryAll reads rows back, so insert never writes it.
 */
package com.dorsanix.client.component.databases.bean;

/**
 * One local usage log row.
 */
public class LogEntity {
    public long id;
    public String fromType;
    public long time;
    public String args;
    public String operation;

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
