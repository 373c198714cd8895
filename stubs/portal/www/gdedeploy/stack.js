/* Stand-in behaviour of the portal's deployment stack form (CSPDeploymentStack) that depends on the
 * type of the stack shown (its StackTypeEdit label): Start and Stop of a production stack ask for
 * a typed confirmation (CSPStartOrStopDeployment); a demo stack confirms in the message box, and its
 * Start then asks for the stop schedule (CSPDeploymentStackScheduleOptions). This only sets the
 * buttons' data attributes (see client.js) before client.js handles the click. */
(function () {
  'use strict';
  var STACK = '[data-mgcompname="CSPDeploymentStack"]';
  document.addEventListener('click', function (e) {
    var b = e.target instanceof Element && e.target.closest(STACK + ' [data-mgcompname="btnStart"], ' + STACK + ' [data-mgcompname="btnStop"]');
    if (!b) return;
    var type = b.closest(STACK).querySelector('[data-mgcompnamevalue="StackTypeEdit"]');
    var demo = type && type.textContent.trim() === 'Demo', start = b.getAttribute('data-mgcompname') === 'btnStart';
    ['data-present', 'data-message'].forEach(function (a) { b.removeAttribute(a); });
    if (!demo) b.setAttribute('data-present', 'CSPStartOrStopDeployment');
    else if (start) {
      b.setAttribute('data-message', 'Start the demo deployment now?');
      b.setAttribute('data-present', 'CSPDeploymentStackScheduleOptions');
    } else b.setAttribute('data-message', 'Stop the demo deployment now?|The deployment is stopping.');
  }, true);
})();
