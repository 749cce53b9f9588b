/*
 * Adds nothing to VersionBean; its copy constructor wraps an existing version as a VersionBO.
 */
package com.beltabex.service.production.bom.bean.bo;

import com.beltabex.service.production.bom.bean.VersionBean;

public class VersionBO extends VersionBean {

    public VersionBO() {
    }

    public VersionBO(VersionBean versionBean) {
        super(versionBean);
    }
}
