/*
 * Social networks whose toString returns a display name, so FB gives Facebook, while name() still
 * returns FB.
 */
package com.zenrera.evropa.entity.enums;

public enum SocialType {
    FB {
        @Override
        public String toString() {
            return "Facebook";
        }
    },
    TWI {
        @Override
        public String toString() {
            return "Twitter";
        }
    },
    VK {
        @Override
        public String toString() {
            return "Vkontakte";
        }
    }
}
