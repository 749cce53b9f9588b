/*
 * Service-layer subclass of StepBean with no extra fields, built by copying a StepBean.
 */
package com.beltabex.service.production.step.bean.bo;

import com.beltabex.service.production.step.bean.StepBean;

public class StepBO extends StepBean{
    public StepBO (){
        super();
    }
    public StepBO (StepBean bean){
        super(bean);
    }
}
