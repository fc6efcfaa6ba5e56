/*
 * Checked exception that carries only a message; the send methods list it in their throws clauses.
 */
package com.syletia.amqp.exception;

/**
 * 自定义 异常.
 */
public class NoRouteException extends Exception {

	private static final long serialVersionUID = 1L;

	   public NoRouteException(String message)
	    {
	        super(message);
	    }
}
