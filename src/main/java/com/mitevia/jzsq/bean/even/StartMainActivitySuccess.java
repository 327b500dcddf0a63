package com.mitevia.jzsq.bean.even;

/**
 * EventBus事件：主界面已创建
 */
public class StartMainActivitySuccess {
}
