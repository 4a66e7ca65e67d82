/*
 * Plain holder pairing a numeric id with a list of AspectForm entries.
 */
package com.evterio.shortvideo.page.recorder;

import com.aliyun.struct.form.AspectForm;

import java.util.List;

public class MvForm {
    public List<AspectForm> list;

    public int id;
}
