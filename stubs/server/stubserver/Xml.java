// 本文件属于 stubs/server：应用接口服务器的替身（供测试和启动使用，数据只在内存里）。
// 写出各 bean 的 parse 读取的 XML：根元素 <mimi>，先 type/info，再列表头和 <item>。
package stubserver;

import java.nio.charset.StandardCharsets;

final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mimi>");

	private Xml(String type, String info) {
		el("type", type).el("info", info);
	}

	static Xml ok(String info) {
		return new Xml("succeed", info);
	}

	static Xml error(String info) {
		return new Xml("error", info);
	}

	/** 列表头：catalog、本页条数 pageSize、总数 dataCount。 */
	Xml page(int catalog, int pageSize, int dataCount) {
		return el("catalog", catalog).el("pageSize", pageSize).el("dataCount", dataCount);
	}

	Xml open(String name) {
		sb.append('<').append(name).append('>');
		return this;
	}

	Xml close(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	Xml el(String name, Object value) {
		sb.append('<').append(name).append('>').append(esc(value == null ? "" : value.toString()));
		return close(name);
	}

	/** XML/HTML 转义，网页也用它。 */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	byte[] bytes() {
		return (sb + "</mimi>\n").getBytes(StandardCharsets.UTF_8);
	}

	/** 服务器保存的是原文，接口里的换行按网站的习惯写成 <br />，由应用的 nl2brStr 还原。 */
	static String br(String s) {
		return s == null ? "" : s.replace("\r\n", "\n").replace("\n", "<br />");
	}
}
