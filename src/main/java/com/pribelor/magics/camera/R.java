package com.pribelor.magics.camera;

public final class R {
}
