// Stand-in for Luban (top.zibin:Luban): which inputs get compressed; the others are handed back
// unchanged.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
