// Stand-in for XUpdate (com.xuexiang.xupdate): turns the version answer into an UpdateEntity.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;

public interface IUpdateParser {

    UpdateEntity parseJson(String json) throws Exception;
}
