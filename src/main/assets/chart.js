// Shared by the chart pages: draws a title and one horizontal bar per name/value pair.
function esc(s) {
    return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;');
}

function bars(title, names, values) {
    var max = 0, html = '<h4>' + esc(title) + '</h4>', i, v;
    for (i = 0; i < values.length; i++) {
        max = Math.max(max, Number(values[i]) || 0);
    }
    for (i = 0; i < names.length; i++) {
        v = Number(values[i]) || 0;
        html += '<div style="margin:4px 0"><span style="display:inline-block;width:30%">' + esc(names[i])
            + '</span><span style="display:inline-block;height:12px;background:#00a0e9;width:'
            + (max > 0 ? v * 55 / max : 0) + '%"></span> ' + esc(values[i]) + '</div>';
    }
    document.body.innerHTML = html;
}

// data: [{name: ..., value: ...}, ...]
function items(title, data) {
    var names = [], values = [], i;
    for (i = 0; i < data.length; i++) {
        names.push(data[i].name);
        values.push(data[i].value);
    }
    bars(title, names, values);
}

// A list sent as text: JSON array text, or comma-separated.
function toList(s) {
    try {
        var a = JSON.parse(s);
        if (a instanceof Array) {
            return a;
        }
    } catch (e) {
    }
    return s ? String(s).split(',') : [];
}
