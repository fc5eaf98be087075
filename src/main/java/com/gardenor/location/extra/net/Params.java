/*
 * Base for request bodies: getParams writes the opening brace and the cmd field. It then calls the
 * subclass's serialize and closes the brace. getType supplies each request's integer code.
 */
package com.gardenor.location.extra.net;

public abstract class Params {
    public static String accountSystem;
    protected String cmd;
    protected StringBuilder builder;

    protected Params(String cmd) {
        this.cmd = cmd;
    }

    public final String getParams() {
        // The prefix already ends in a comma, so serialize must append at least one field. The
        // builder is recreated on each call, so serialize is only valid inside getParams.
        builder = new StringBuilder("{\"cmd").append("\":\"").append(cmd).append("\",");
        serialize();
        builder.append("}");
        return builder.toString();
    }

    protected abstract void serialize();

    public abstract int getType();
}
