/*
 * Message body class with no fields or methods, so the type itself is the whole message.
 */
package com.evterio.shortvideo.page.editor.msg.body;

public class ClearAnimationFilter {
}
