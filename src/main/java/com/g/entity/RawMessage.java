/*
 * Pairs a short code with a byte payload; both fields are public.
 */
package com.g.entity;

public final class RawMessage {

		 public short code;
		 public byte[] payload;

		 public RawMessage(final short code, final byte[] payload) {
		   this.code = code;
		   this.payload = payload;
		 }

}
