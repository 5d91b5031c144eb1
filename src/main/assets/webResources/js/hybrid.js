// Functions that the app calls on the web app's offline pages.
var deviceInfo = null;
var refreshInfo = null;

function hasDeviceInfo() {
    return deviceInfo !== null;
}

// info is the device's description as JSON text.
function setDeviceInfoInForm(info) {
    deviceInfo = info;
    var field = document.getElementById('deviceInfo');
    if (field) {
        field.value = info;
    }
}

// The page to go back to once the app is online again.
function setRefreshInfo(url, pageKey, pageValue) {
    refreshInfo = { url: url, pagekey: pageKey, pageval: pageValue };
}

// Makes the page's retry button go back to the web app.
function wrapCallToAjaxButtonAction(baseUrl) {
    var button = document.getElementById('retry');
    if (button) {
        button.onclick = function () {
            window.location.href = refreshInfo && refreshInfo.url ? refreshInfo.url : baseUrl;
        };
    }
}
