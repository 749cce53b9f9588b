/*
 * A list of JobLog jobs that can be initialized, as JobDaemonInitConfig requires.
 */
package com.mirifen.repertory.channel.utils.quartzDaemon;

import com.mirifen.basedevss.base.util.Initializable;

import java.util.List;

public interface JobList extends Initializable, List<JobLog> {

}
