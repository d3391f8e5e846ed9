/*
 * Part of the backend stand-in (see BackendServer): the NLS video services of the highlights pages, computed from
 * data/programs.json. /service/category lists a category's programs a page at a time (its sub categories with the
 * first page), /service/search finds the programs whose names or descriptions hold every word of the "fq" query,
 * /service/program answers one program's details.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Programs implements BackendServer.Service {

    /** The search type codes of the services: everything, and programs. */
    static final int SEARCH_ALL = 0;
    static final int SEARCH_PROGRAMS = 2;

    private final BackendServer server;

    Programs(BackendServer server) {
        this.server = server;
    }

    @Override
    public String answer(String path, Map<String, String> params, String session) throws IOException {
        switch (path) {
            case "/service/category":
                return category(params);
            case "/service/search":
                return search(params);
            case "/service/program":
                return program(params.get("id"));
            default:
                return null;
        }
    }

    private Map<String, Object> data() throws IOException {
        return Json.object(Json.parse(server.data("programs.json")));
    }

    private String category(Map<String, String> params) throws IOException {
        Map<String, Object> data = data();
        String id = params.get("id");
        Map<String, Object> category = null;
        List<Map<String, Object>> children = new ArrayList<>();
        for (Object o : Json.array(data.get("categories"))) {
            Map<String, Object> c = Json.object(o);
            if (Json.string(c.get("id")).equals(id)) {
                category = c;
            } else if (id != null && id.equals(Json.string(c.get("parent")))) {
                children.add(c);
            }
        }
        if (category == null) {
            return "<result><code>notfound</code></result>";
        }
        List<Map<String, Object>> programs = new ArrayList<>();
        for (Object o : Json.array(data.get("programs"))) {
            Map<String, Object> p = Json.object(o);
            if (id.equals(Json.string(p.get("category")))) {
                programs.add(p);
            }
        }
        Page page = new Page(programs, params, data);
        StringBuilder xml = new StringBuilder("<result><code>success</code>");
        element(xml, "id", category.get("id"));
        element(xml, "seoName", category.get("seoName"));
        element(xml, "name", category.get("name"));
        element(xml, "description", category.get("description"));
        if (page.number == 1 && !children.isEmpty()) {
            xml.append("<subCategories>");
            for (Map<String, Object> child : children) {
                xml.append("<category>");
                element(xml, "id", child.get("id"));
                element(xml, "seoName", child.get("seoName"));
                element(xml, "name", child.get("name"));
                element(xml, "description", child.get("description"));
                xml.append("</category>");
            }
            xml.append("</subCategories>");
        }
        page.append(xml);
        return xml.append("</result>").toString();
    }

    private String search(Map<String, String> params) throws IOException {
        Map<String, Object> data = data();
        int type = Json.integer(params.get("type"), SEARCH_ALL);
        String query = params.get("fq") == null ? "" : params.get("fq");
        List<String> words = words(query);
        List<Map<String, Object>> found = new ArrayList<>();
        if (type == SEARCH_ALL || type == SEARCH_PROGRAMS) {
            for (Object o : Json.array(data.get("programs"))) {
                Map<String, Object> p = Json.object(o);
                Set<String> text = new HashSet<>(words(Json.string(p.get("name")) + " " + Json.string(p.get("description"))));
                if (text.containsAll(words)) {
                    found.add(p);
                }
            }
        }
        Page page = new Page(found, params, data);
        StringBuilder xml = new StringBuilder("<result><code>success</code>");
        xml.append("<criteria>");
        element(xml, "term", query);
        element(xml, "type", type);
        element(xml, "pageSize", page.size);
        element(xml, "pageNumber", page.number);
        xml.append("</criteria>");
        page.append(xml);
        return xml.append("</result>").toString();
    }

    private String program(String id) throws IOException {
        for (Object o : Json.array(data().get("programs"))) {
            Map<String, Object> p = Json.object(o);
            if (Json.string(p.get("id")).equals(id)) {
                StringBuilder xml = new StringBuilder("<program>");
                fields(xml, p);
                element(xml, "bigImage", p.get("image"));
                return xml.append("</program>").toString();
            }
        }
        return "<program><code>notfound</code></program>";
    }

    /** Lower-case words of letters and digits. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static void fields(StringBuilder xml, Map<String, Object> p) {
        for (String name : new String[] {"id", "seoName", "name", "description", "runtime", "releaseDate", "image"}) {
            element(xml, name, p.get(name));
        }
    }

    private static void element(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name).append('>');
        if (value != null) {
            xml.append(BackendServer.xml(Json.string(value)));
        }
        xml.append("</").append(name).append('>');
    }

    /** One page of programs, newest first: "pn" (from 1) and "ps" (else the data's page size). */
    private static final class Page {
        final List<Map<String, Object>> items;
        final int number;
        final int size;
        final int total;
        final int count;

        Page(List<Map<String, Object>> programs, Map<String, String> params, Map<String, Object> data) {
            List<Map<String, Object>> sorted = new ArrayList<>(programs);
            Collections.sort(sorted, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Json.string(b.get("releaseDate")).compareTo(Json.string(a.get("releaseDate")));
                }
            });
            int ps = Json.integer(params.get("ps"), 0);
            size = ps > 0 ? ps : Json.integer(data.get("pageSize"), 10);
            number = Math.max(1, Json.integer(params.get("pn"), 1));
            count = sorted.size();
            total = (count + size - 1) / size;
            int from = Math.min(sorted.size(), (number - 1) * size);
            items = sorted.subList(from, Math.min(sorted.size(), from + size));
        }

        void append(StringBuilder xml) {
            xml.append("<programs>");
            for (Map<String, Object> p : items) {
                xml.append("<program>");
                fields(xml, p);
                xml.append("</program>");
            }
            xml.append("</programs><paging>");
            element(xml, "count", count);
            element(xml, "pageNumber", number);
            element(xml, "totalPages", total);
            xml.append("</paging>");
        }
    }
}
