/*
 * The publishing service that PublishActivity hands a finished video to, looked up through
 * IService.
 */
package com.evterio.neimeng_base.service.publish;

import com.evterio.neimeng_base.model.PublishInfo;

public interface IPublish {
    void startPublish(PublishInfo publishInfo);

    boolean isPublishing();

    void cancelPublish();

    void setProgressListener(ProgressListener listener);
}
