/*
 * Interface with no methods; PlanWlImpl implements it.
 */
package com.mirifen.repertory.plan;

public interface PlanWlLogic {
}
