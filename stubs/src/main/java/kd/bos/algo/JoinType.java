// Stand-in for the platform: kinds of join.
package kd.bos.algo;

/** Inner keeps matched left rows only; left keeps every left row. */
public enum JoinType {
    INNER, LEFT
}
