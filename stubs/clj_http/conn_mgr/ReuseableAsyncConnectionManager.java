// Stand-in for clj-http's marker interface of this name (clj-http is not served here).
// Its full name must stay: Clojure's proxy class name hashes it ($fff3515b).
package clj_http.conn_mgr;

public interface ReuseableAsyncConnectionManager
{
}
