/*
 * Pairs each task kind with a numeric type and a string key; the text and video tasks use types 6
 * to 11.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

public enum TaskEnum {
    signIn(0,"signIn"),
    threeMeals(0,"threeMeals"),
    newsCount(6,"newsCount"), // 纯文: 次数任务
    newsTime(7,"newsTime"),  // 纯文: 时长任务
    horiVCount(8,"horiVCount"),  // 横视: 次数任务
    horiVTime(9,"horiVTime"),  // 横视: 时长任务
    vertVCount(10,"vertVCount"),  // 竖视: 次数任务
    vertVTime(11,"vertVTime");  // 竖视: 时长任务

    private int type ;
    private String key ;

    TaskEnum(int type, String key){
        this.type = type ;
        this.key = key ;
    }

    public String getKey(){
        return key ;
    }

    public int getType(){
        return type ;
    }

    /**
     * Only types 6 to 11 are mapped. Every other value returns null, including 0, which signIn and
     * threeMeals share, so those two cannot be looked up here.
     */
    public static TaskEnum get(int Type){
        switch (Type){
            case 6:
                return newsCount;
            case 7:
                return newsTime;
            case 8:
                return horiVCount;
            case 9:
                return horiVTime;
            case 10:
                return vertVCount;
            case 11:
                return vertVTime;
            default:
                return null ;
        }
    }
}
