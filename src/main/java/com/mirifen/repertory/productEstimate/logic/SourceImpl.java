/*
 * Declares a class with no members or behaviour.
 */
package com.mirifen.repertory.productEstimate.logic;

public class SourceImpl {
}
