/*
 * Declares table operations taking string varargs: two RecordSet finds, one with an int limit,
 * boolean remove and put, and size.
 */
package com.mirifen.repertory.channel.utils.sql;

import com.mirifen.basedevss.base.data.RecordSet;

public interface TableMap {

    RecordSet findsEq(String... and) ;

    RecordSet findsEq(int limit, String... and);

    boolean remove(String ... and);

    boolean put(String ... columns) ;

    int size() ;

}
