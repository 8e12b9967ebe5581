/*
 * Holds one pending order record and sorts records newest first, so a TreeSet's first() is the
 * latest and last() the oldest.
 */
package com.dalmeza.sdk.db;

class OrderUtilsOrder implements Comparable<OrderUtilsOrder> {
    private String cpordeid;
    private String qianqiorderid;
    private String money;
    private long time;
    /**
     * 0 means not yet reported and 1 means reported, as set after a paid status reply.
     */
    private int isEscalation;

    public String getCpordeid() {
        return cpordeid;
    }

    public void setCpordeid(String cpordeid) {
        this.cpordeid = cpordeid;
    }

    public String getQianqiorderid() {
        return qianqiorderid;
    }

    public void setQianqiorderid(String qianqiorderid) {
        this.qianqiorderid = qianqiorderid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }



    public int getIsEscalation() {
        return isEscalation;
    }

    public void setIsEscalation(int isEscalation) {
        this.isEscalation = isEscalation;
    }

    public OrderUtilsOrder(String cpordeid, String qianqiorderid, String money, long time) {
        this.cpordeid = cpordeid;
        this.qianqiorderid = qianqiorderid;
        this.money = money;
        this.time = time;
    }

    @Override
    public int compareTo(OrderUtilsOrder other) {
        // The arguments are swapped so time sorts descending; ties fall back to the cp order id.
        // String.valueOf turns a null id into "null", so comparing it does not throw. A TreeSet
        // counts only records with the same time and id as duplicates.
        int byTime = Long.compare(other.time, this.time);
        return byTime != 0 ? byTime : String.valueOf(cpordeid).compareTo(String.valueOf(other.cpordeid));
    }
}
