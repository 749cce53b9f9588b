/*
 * Empty class implementing PlanWlLogic and Table, adding no members.
 */
package com.mirifen.repertory.plan;

import com.mirifen.repertory.channel.utils.http.Table;

public class PlanWlImpl implements PlanWlLogic,Table {
}
