/*
 * Declares an empty Spring service bean with no fields or methods.
 */
package com.mirifen.service.erpPublic.service;

import org.springframework.stereotype.Service;

@Service
public class OrderEventService {
}
