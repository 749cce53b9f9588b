package com.beltabex.global.base.test;

import com.mirifen.repertory.channel.utils.Global;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Runs the serverStartAfter() of every Test bean; a failing test is printed and the next one runs.
 */
@Component
public class TestRun {

    public void start() {
        List<Test> tests = Global.get().findImpl(Test.class);
        for (Test test : tests) {
            try {
                test.serverStartAfter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
