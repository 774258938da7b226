package com.ys7.saas.common.core.dclog;

/**
 * Answer to the score prompt: result 2 is a suggestion, 3 a cancel.
 */
public class ScoreEvent extends BaseEvent {

    private static final String DC_LOG_SYSTEM_NAME = "app_score_event";

    private int result;

    public ScoreEvent() {
        super(DC_LOG_SYSTEM_NAME);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
