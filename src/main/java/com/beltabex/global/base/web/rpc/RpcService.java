package com.beltabex.global.base.web.rpc;

/**
 * Base of the services that RpcServer publishes: each is reached under "/" + its class name with a
 * lower-case first letter (and likewise under the names of the interfaces it implements).
 */
public abstract class RpcService {
}
