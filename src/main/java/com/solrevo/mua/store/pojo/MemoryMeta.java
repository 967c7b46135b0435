/*
 * Serializable metadata for one memory template: title, layout and picture references, type,
 * price, counters, status and a muaMemory flag.
 */
package com.solrevo.mua.store.pojo;

import java.io.Serializable;

public class MemoryMeta implements Serializable{

    public String title;
    public String mmLayout;
    public String mmShelfPic;
    public String mmLongPic;
    public String mmType;// 情侣模板 、闺蜜模板，也可以是roj缩写
    public float price;
    public int mmMengValue;
    public String mmShelfCover;
    public int mmShowCount;
    public boolean muaMemory;// 是否Mua发布的模板
    public String id;
    public String des;
    public int status;

}
