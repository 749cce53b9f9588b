/*
 * Creates a job-queue entry: the caller supplies the title, content, remark and both user ids, and
 * JobQuene supplies the id and the initial status, sort and clock before the change is committed.
 */
package com.mirifen.repertory.itServce.service;

import com.mirifen.repertory.itServce.logic.JobQuene;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ItService {

    @Resource
    JobQuene job;

    public boolean createJobQuene(String title,String content,String remark,String userId_exe,String userId_poser){

        String id = job.genJobId();
        int status = job.getInitStatus();
        int sort = job.getInitSort();
        float clock = job.getInitClock();

        return job.createJobQuene(id,title,content,remark,userId_exe,userId_poser,status,sort,clock).commit().success();
    }

}
