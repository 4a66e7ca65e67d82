package com.evterio.shortvideo.page.editor.msg;

/**
 * 定义想使用的消息ID
 */
public class MessageID {

}
