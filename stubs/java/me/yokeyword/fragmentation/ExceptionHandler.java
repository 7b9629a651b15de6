// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves.
package me.yokeyword.fragmentation;

/** Receives the exceptions that a fragment transaction throws, instead of crashing. */
public interface ExceptionHandler {
    void onException(Exception e);
}
