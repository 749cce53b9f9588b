/*
 * Declares an empty Spring repository bean with no fields or methods.
 */
package com.mirifen.service.erpPublic.logic;

import org.springframework.stereotype.Repository;

@Repository
public class OrderEvent{
}
