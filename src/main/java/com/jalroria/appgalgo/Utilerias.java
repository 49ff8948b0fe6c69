package com.jalroria.appgalgo;

public class Utilerias {
}
