/*
 * Eager singleton that creates one InfoLogicImpl, one AutoEmailImpl and one DictionaryImpl, and
 * whose getters return those same objects, so every caller of getInstance shares them.
 */
package com.mirifen.service.yichuangyunService;

import com.mirifen.service.yichuangyunService.logic.AutoEmailImpl;
import com.mirifen.service.yichuangyunService.logic.DictionaryImpl;
import com.mirifen.service.yichuangyunService.logic.InfoLogicImpl;

public class YiChuangYunManage {

    /**
     * Built during class initialization; the private constructor keeps it the only instance.
     */
    private static YiChuangYunManage instance=new YiChuangYunManage();

    public static YiChuangYunManage getInstance() {
        return instance;
    }

    private YiChuangYunManage()
    {

    }

    private InfoLogic infoLogic = new InfoLogicImpl();

    public InfoLogic getInfoLogic() {
        return infoLogic;
    }

    private AutoEmailLogic autoEmail = new AutoEmailImpl();

    public AutoEmailLogic getAutoEmail() {
        return autoEmail;
    }

    private DictionaryLogic dictionaryLogic = new DictionaryImpl();

    public DictionaryLogic getDictionary() {
        return dictionaryLogic;
    }
}
