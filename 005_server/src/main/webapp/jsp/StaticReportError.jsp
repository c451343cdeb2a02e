<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="html.jspf" %>
<html>
<head><title>Report</title></head>
<body>
<p><%= h(request.getAttribute("ErrorMsg")) %></p>
</body>
</html>
