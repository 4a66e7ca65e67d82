// Stand-in for the Aliyun short-video SDK: one aspect of an MV resource (the app only lists them).
package com.aliyun.struct.form;

public class AspectForm {
}
