package app.network;
