package com.mirifen.repertory.channel.utils.quartzDaemon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Job类表示
 * <br/><br/><br/><br/>
 */
@Target({ElementType.TYPE,ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public  @interface JobDaemonConfig {
	/**是否参与定时	true//启动，false//不启动*/
	boolean enableDaemon() default true;
	/**是否记录日志	true//启动，false//不启动*/
	boolean enableLog() default true;
}
