package com.lanredor.blinkp2p.model.infaceter;

/**
 * 根据自己实际的需求添加和接口修改
 *
 */
public interface TransShow {

    //实时数据显示
    public void showdate();
}
