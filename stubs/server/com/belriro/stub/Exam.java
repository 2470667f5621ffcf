/*
 * Part of the backend stand-in (see StubServer): the exam RPC — the question bank (categories in a
 * tree, questions), exercises drawn from it and graded, reports, favourite questions, the
 * wrong-answer book, random papers, past papers and the history.
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

class Exam {

    private final StubServer server;

    Exam(StubServer server) {
        this.server = server;
    }

    JSONObject call(String method, JSONArray p, JSONObject user) {
        switch (method) {
            case "xingce.knowledges":
                return new JSONObject().fluentPut("cateTreeList", tree(0, StubServer.need(user), null));
            case "favorite.range":
                return new JSONObject().fluentPut("cateTreeList", tree(0, StubServer.need(user), "favorites"));
            case "incorrect.range":
                return new JSONObject().fluentPut("cateTreeList", tree(0, StubServer.need(user), "incorrect"));
            case "xingce.chouti": {
                List<Integer> ids = timusUnder(p.getIntValue(0));
                if (p.size() > 2 && p.getIntValue(2) == 1) {
                    ids.removeAll(StubServer.list(StubServer.need(user), "done"));
                }
                Collections.shuffle(ids);
                ids = ids.subList(0, Math.min(p.getIntValue(1), ids.size()));
                int id = ids.isEmpty() ? 0 : newExercise(StubServer.need(user), category(p.getIntValue(0)).getString("name"), ids);
                return new JSONObject().fluentPut("exerciseId", id);
            }
            case "xingce.timus":
                return timus(exercise(StubServer.need(user), p.getIntValue(0)).getJSONArray("timuIds").toJavaList(Integer.class), user);
            case "xingce.zujuan": {
                List<Integer> ids = new ArrayList<>();
                for (Object o : server.db.getJSONArray("timus")) {
                    ids.add(((JSONObject) o).getInteger("id"));
                }
                Collections.shuffle(ids);
                ids = ids.subList(0, Math.min(10, ids.size()));
                int id = newExercise(StubServer.need(user), "随机组卷", ids);
                return timus(ids, user).fluentPut("exerciseId", id);
            }
            case "favorite.timus":
                return timus(within(p.getIntValue(0), StubServer.list(StubServer.need(user), "favorites")), user);
            case "incorrect.timus":
                return timus(within(p.getIntValue(0), StubServer.list(StubServer.need(user), "incorrect")), user);
            case "favorite.toggle": {
                JSONArray favs = StubServer.list(StubServer.need(user), "favorites");
                Integer id = p.getInteger(0);
                if (!favs.remove(id)) {
                    favs.add(id);
                }
                return new JSONObject().fluentPut("favorite", favs.contains(id) ? 1 : 0);
            }
            case "xingce.submit":
                return new JSONObject().fluentPut("exerciseId", submit(StubServer.need(user), p.getIntValue(0), p.getJSONArray(1)));
            case "xingce.report":
                return new JSONObject().fluentPut("reportInfo", report(exercise(StubServer.need(user), p.getIntValue(0))));
            case "xingce.history": {
                JSONArray out = new JSONArray();
                for (Object o : StubServer.list(StubServer.need(user), "exercises")) {
                    JSONObject e = (JSONObject) o;
                    out.add(0, new JSONObject().fluentPut("id", e.get("id")).fluentPut("title", e.get("title"))
                            .fluentPut("status", e.get("status")).fluentPut("timuNum", e.getJSONArray("timuIds").size())
                            .fluentPut("correctNum", report(e).get("correctNum")).fluentPut("createTimeFmt", e.get("time")));
                }
                return new JSONObject().fluentPut("historyList", out);
            }
            case "paper.lists": {
                JSONArray out = new JSONArray();
                for (Object o : server.db.getJSONArray("papers")) {
                    JSONObject paper = (JSONObject) o;
                    out.add(new JSONObject().fluentPut("id", paper.get("id")).fluentPut("title", paper.get("title"))
                            .fluentPut("timuNum", paper.getJSONArray("timuIds").size()));
                }
                return new JSONObject().fluentPut("paperList", out);
            }
            case "paper.chouti": {
                JSONObject paper = StubServer.row(server.db.getJSONArray("papers"), "id", p.getIntValue(0), "没有这套试卷");
                return new JSONObject().fluentPut("exerciseId", newExercise(StubServer.need(user),
                        paper.getString("title"), paper.getJSONArray("timuIds").toJavaList(Integer.class)));
            }
            default:
                return null;
        }
    }


    /**
     * The categories under pid with their question counts; with a book (favorites, incorrect),
     * only those holding questions of it, with num = how many.
     */
    private JSONArray tree(int pid, JSONObject user, String book) {
        JSONArray out = new JSONArray();
        for (Object o : server.db.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            if (c.getIntValue("pid") != pid) {
                continue;
            }
            List<Integer> ids = timusUnder(c.getIntValue("id"));
            JSONObject node = new JSONObject().fluentPut("id", c.get("id")).fluentPut("name", c.get("name"));
            if (book == null) {
                node.put("totalNum", ids.size());
                ids.retainAll(StubServer.list(user, "done"));
                node.put("doneNum", ids.size());
            } else {
                ids.retainAll(StubServer.list(user, book));
                if (ids.isEmpty()) {
                    continue;
                }
                node.put("num", ids.size());
            }
            JSONArray children = tree(c.getIntValue("id"), user, book);
            if (!children.isEmpty()) {
                node.put("childList", children);
            }
            out.add(node);
        }
        return out;
    }

    private JSONObject category(int id) {
        return StubServer.row(server.db.getJSONArray("categories"), "id", id, "没有这个分类");
    }

    /** The questions of a category and its subcategories. */
    private List<Integer> timusUnder(int cid) {
        List<Integer> out = new ArrayList<>();
        for (Object o : server.db.getJSONArray("timus")) {
            JSONObject t = (JSONObject) o;
            for (int c = t.getIntValue("cid"); c != 0; c = category(c).getIntValue("pid")) {
                if (c == cid) {
                    out.add(t.getInteger("id"));
                    break;
                }
            }
        }
        return out;
    }

    private List<Integer> within(int cid, JSONArray book) {
        List<Integer> ids = timusUnder(cid);
        ids.retainAll(book);
        return ids;
    }

    private JSONObject timu(int id) {
        return StubServer.row(server.db.getJSONArray("timus"), "id", id, "没有这道题");
    }

    private JSONObject timus(List<Integer> ids, JSONObject user) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject t = timu(ids.get(i));
            out.add(new JSONObject().fluentPut("id", t.get("id")).fluentPut("tixu", i + 1).fluentPut("type", t.get("type"))
                    .fluentPut("title", t.get("title")).fluentPut("analysis", t.get("analysis")).fluentPut("source", "")
                    .fluentPut("point", category(t.getIntValue("cid")).getString("name")).fluentPut("optionList", t.get("options"))
                    .fluentPut("answer", t.get("answer")).fluentPut("difficulty", t.get("difficulty"))
                    .fluentPut("favorite", StubServer.list(user, "favorites").contains(t.getInteger("id")) ? 1 : 0));
        }
        return new JSONObject().fluentPut("timuList", out);
    }

    private int newExercise(JSONObject user, String title, List<Integer> ids) {
        JSONArray exercises = StubServer.list(user, "exercises");
        int id = server.nextId();
        exercises.add(new JSONObject().fluentPut("id", id).fluentPut("title", title).fluentPut("timuIds", ids)
                .fluentPut("status", 0).fluentPut("answers", new JSONObject())
                .fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        return id;
    }

    private JSONObject exercise(JSONObject user, int id) {
        return StubServer.row(StubServer.list(user, "exercises"), "id", id, "没有这次练习");
    }

    /**
     * Grades the answers ({id, answer: "0,2"}); exercise 0 (favourites, wrong answers) becomes a
     * new exercise of the questions sent. A question answered wrong goes into the wrong-answer
     * book, one answered right leaves it.
     */
    private int submit(JSONObject user, int exerciseId, JSONArray answers) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : answers) {
            ids.add(((JSONObject) o).getInteger("id"));
        }
        JSONObject e = exercise(user, exerciseId == 0 ? newExercise(user, "错题与收藏练习", ids) : exerciseId);
        if (e.getIntValue("status") == 1) {
            throw new StubServer.Refused(1, "这次练习已经交卷");
        }
        for (Object o : answers) {
            JSONObject a = (JSONObject) o;
            Integer id = a.getInteger("id");
            if (a.getString("answer").isEmpty()) {
                continue;
            }
            e.getJSONObject("answers").put(String.valueOf(id), a.getString("answer"));
            if (!StubServer.list(user, "done").contains(id)) {
                StubServer.list(user, "done").add(id);
            }
            StubServer.list(user, "incorrect").remove(id);
            if (!right(timu(id), a.getString("answer")) && !StubServer.list(user, "incorrect").contains(id)) {
                StubServer.list(user, "incorrect").add(id);
            }
        }
        e.put("status", 1);
        return e.getIntValue("id");
    }

    private static boolean right(JSONObject timu, String answer) {
        TreeSet<Integer> given = new TreeSet<>();
        for (String s : answer.split(",")) {
            given.add(Integer.parseInt(s.trim()));
        }
        return given.equals(new TreeSet<>(timu.getJSONArray("answer").toJavaList(Integer.class)));
    }

    /** Counts of an exercise; datiList results: 0 not answered, 1 right, 2 wrong. */
    private JSONObject report(JSONObject e) {
        List<Integer> ids = e.getJSONArray("timuIds").toJavaList(Integer.class);
        JSONArray dati = new JSONArray();
        int done = 0;
        int correct = 0;
        for (int i = 0; i < ids.size(); i++) {
            String answer = e.getJSONObject("answers").getString(String.valueOf(ids.get(i)));
            int result = answer == null ? 0 : right(timu(ids.get(i)), answer) ? 1 : 2;
            done += result > 0 ? 1 : 0;
            correct += result == 1 ? 1 : 0;
            dati.add(new JSONObject().fluentPut("tixu", i + 1).fluentPut("result", result));
        }
        return new JSONObject().fluentPut("doneNum", done).fluentPut("timuNum", ids.size()).fluentPut("correctNum", correct)
                .fluentPut("wrongNum", done - correct).fluentPut("correctRate", done == 0 ? 0 : correct * 100 / done)
                .fluentPut("datiList", dati);
    }
}
