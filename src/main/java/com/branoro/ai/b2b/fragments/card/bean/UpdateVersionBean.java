/*
 * Extends BaseBean with a single UpdateResultBean result, which is read through getResult and
 * replaced through setResult.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;

public class UpdateVersionBean extends BaseBean implements Serializable {

    public UpdateResultBean result;

    public UpdateResultBean getResult() {
        return result;
    }

    public void setResult(UpdateResultBean result) {
        this.result = result;
    }
}
