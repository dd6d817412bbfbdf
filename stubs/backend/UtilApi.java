// Part of the backend replacement: stand-in for the app's server; file upload and serving, map list.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class UtilApi {
  private final YoyoServer srv;

  UtilApi(final YoyoServer srv) {
    this.srv = srv;
    srv.route("/Upload/UploadFile", this::upload);
    srv.route("/upload/*", r -> file(srv.files.get(name(r.path))));
    srv.route("/static/*", r -> {
      String name = name(r.path);
      byte[] data = name.endsWith(".json") ? null : srv.resource(name);
      return file(data == null ? null : new YoyoServer.Raw(name.endsWith(".png") ? "image/png" : "application/octet-stream", data));
    });
    srv.route("/RunInfo/getMapInfo", this::mapInfo);
  }

  /** The last path segment without the image-size tail ("@180h_180w_1c_2o") the client appends. */
  private static String name(String path) {
    String name = path.substring(path.lastIndexOf('/') + 1);
    return name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
  }

  private static Object file(YoyoServer.Raw raw) {
    return raw == null ? new YoyoServer.Raw("text/plain", null) : raw;
  }

  /** Keeps each file part and answers its URL (several files: an array of URLs). */
  private Object upload(Req r) {
    r.user();
    if (r.files.isEmpty()) {
      throw new YoyoServer.Fail(1, "没有文件");
    }
    JSONArray urls = new JSONArray();
    for (Map.Entry<String, YoyoServer.Raw> e : r.files.entrySet()) {
      String original = e.getKey();
      String name = srv.newId() + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : "");
      srv.files.put(name, e.getValue());
      urls.put(srv.baseUrl() + "/upload/" + name);
    }
    return urls.length() == 1 ? urls.opt(0) : urls;
  }

  /** Which local map folders to remove and which server maps to add. */
  private Object mapInfo(Req r) throws Exception {
    r.user();
    List<String> local = Arrays.asList(r.str("map_info").split(","));
    JSONArray maps = srv.config.optJSONArray("maps");
    JSONArray add = new JSONArray();
    JSONArray remove = new JSONArray();
    StringBuilder known = new StringBuilder(",");
    for (int i = 0; i < maps.length(); i++) {
      String path = maps.getString(i);
      String dir = path.substring(path.lastIndexOf('/') + 1);
      known.append(dir).append(',');
      if (!local.contains(dir)) {
        add.put(new JSONObject().put("map_file_path", path));
      }
    }
    for (String dir : local) {
      if (!dir.isEmpty() && !"0_0".equals(dir) && !known.toString().contains("," + dir + ",")) {
        remove.put(dir);
      }
    }
    return new JSONObject().put("remove", remove).put("add", add);
  }
}
