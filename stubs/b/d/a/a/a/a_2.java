// Stand-in for the CUCC one-click login SDK's result listener (scrambled name as its callers use it).
package b.d.a.a.a;

public interface a_2 {
    void onResult(String result);
}
