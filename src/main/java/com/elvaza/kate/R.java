package com.elvaza.kate;

public final class R {
}
