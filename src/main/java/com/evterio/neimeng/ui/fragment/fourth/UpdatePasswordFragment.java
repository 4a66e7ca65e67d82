/*
 * Reuses RegistFragment's code-verification screen under its own title; getClass().getSimpleName()
 * gives its events their own tag.
 */
package com.evterio.neimeng.ui.fragment.fourth;

/**
 * 找回密码页：与注册页相同的验证码流程，whereFrom 为 "UpdatePasswordFragment"
 */
public class UpdatePasswordFragment extends RegistFragment {

    public static UpdatePasswordFragment newInstance() {
        return new UpdatePasswordFragment();
    }

    @Override
    protected String title() {
        return "找回密码";
    }
}
