/*
 * Callbacks for publish progress, registered through IPublish.setProgressListener.
 */
package com.evterio.neimeng_base.service.publish;

public interface ProgressListener {
    void updateProgress(int progress);

    void startPublish(String imgPath);

    void complete();
}
