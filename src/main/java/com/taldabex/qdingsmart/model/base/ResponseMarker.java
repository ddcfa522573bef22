package com.taldabex.qdingsmart.model.base;

/*
响应数据类型的标记接口
*/
public interface ResponseMarker {

}
