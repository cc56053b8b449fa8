/*
 * Extends BaseBean with a result field holding a list of UpdateResultBean entries.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;

public class UpdateCheckBean extends BaseBean implements Serializable {
    public UpdateListBean result;
    public UpdateListBean getResult() {
        return result;
    }

}
