<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %><%@ include file="html.jspf" %>
<html>
<head><title>Reports</title></head>
<body>
<form method="post" action="StaticReportServlet">
<%= hiddenFields(request, "report", "password") %>
<%
    // each row: report id, report name
    List<List<String>> reports = (List<List<String>>) request.getAttribute("reports");
    for (int i = 0; i < reports.size(); i++) {
%>
<input type="radio" name="report" value="<%= h(reports.get(i).get(0)) %>"<%= i == 0 ? " checked" : "" %>> <%= h(reports.get(i).get(1)) %><br>
<% } %>
<input type="submit" value="OK">
</form>
</body>
</html>
