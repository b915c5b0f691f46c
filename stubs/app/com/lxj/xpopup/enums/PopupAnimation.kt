// Stand-in for XPopup's animation names (served by no reachable registry).
package com.lxj.xpopup.enums

/**
 * Only NoAnimation exists here; XPopup's enum names many more animations.
 */
enum class PopupAnimation { NoAnimation }
